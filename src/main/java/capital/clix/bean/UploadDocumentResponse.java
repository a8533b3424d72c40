/*
 * Upload result: the assigned docId, plus the inherited success flag and error.
 */
package capital.clix.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UploadDocumentResponse extends ServiceResponse {

	private String docId;
}
