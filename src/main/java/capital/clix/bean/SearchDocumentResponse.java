/*
 * Search result: properties of the matching documents, plus inherited status.
 */
package capital.clix.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchDocumentResponse extends ServiceResponse {

	private List<DocumentProperty> documents;
}
