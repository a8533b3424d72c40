/*
 * Download result: document id, file name and bytes, plus inherited status.
 */
package capital.clix.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DownloadDocumentResponse extends ServiceResponse {

	private String docId;
	private String fileName;
	private byte[] content;
}
