package capital.clix.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

// the properties of one document in the DMS, without its content
@Getter
@Setter
public class DocumentProperty {

	/**
	 * docId is assigned by the DMS on upload; externDocId is set by the uploader.
	 */
	private String docId;
	private String externDocId;
	private String container;
	private String docType;
	private String fileName;
	private List<String> tags;
}
