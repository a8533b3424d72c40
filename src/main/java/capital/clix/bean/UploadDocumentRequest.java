/*
 * A document to upload: container, doc type, file name, raw bytes, external id and tags.
 */
package capital.clix.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UploadDocumentRequest {

	private String container;
	private String docType;
	private String externDocId;
	private String fileName;
	private List<String> tags;
	private byte[] content;
}
