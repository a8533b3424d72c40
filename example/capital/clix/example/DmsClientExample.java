/*
 * Runs the DMS client from a Spring context that scans capital.clix. It uploads each given file
 * into one container under one doc type, then searches that container, prints every document found
 * and downloads the first one. Each result is printed through the status helper, which shows the
 * success flag and any error message.
 */
package capital.clix.example;

import capital.clix.bean.DocumentProperty;
import capital.clix.bean.DownloadDocumentResponse;
import capital.clix.bean.SearchDocumentResponse;
import capital.clix.bean.ServiceResponse;
import capital.clix.bean.UploadDocumentRequest;
import capital.clix.bean.UploadDocumentResponse;
import capital.clix.integration.IDmsClientService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

// Uses the DMS client as a back end would. Arguments: the DMS URL, a container, a doc type, the files to upload.
public class DmsClientExample {

	public static void main(String[] args) throws Exception {
		String dmsUrl = args[0];
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("capital.clix")) {
			IDmsClientService dmsClientService = context.getBean(IDmsClientService.class);

			// File paths start at the fourth argument. With only three arguments nothing is
			// uploaded, and the search still runs.
			for (int i = 3; i < args.length; i++) {
				Path file = Path.of(args[i]);
				UploadDocumentRequest request = new UploadDocumentRequest();
				request.setContainer(args[1]);
				request.setDocType(args[2]);
				request.setFileName(file.getFileName().toString());
				request.setContent(Files.readAllBytes(file));
				UploadDocumentResponse uploaded = dmsClientService.uploadDocument(request, dmsUrl);
				System.out.println("upload " + file + ": " + status(uploaded) + ", docId " + uploaded.getDocId());
			}

			SearchDocumentResponse found = dmsClientService.searchContainer(args[1], dmsUrl);
			System.out.println("container " + args[1] + ": " + status(found));
			// Success is checked before the document list is used, and an empty container skips
			// the download.
			if (found.isSuccess() && !found.getDocuments().isEmpty()) {
				for (DocumentProperty document : found.getDocuments()) {
					System.out.println("  docId " + document.getDocId() + ", " + document.getFileName());
				}
				DownloadDocumentResponse download = dmsClientService.downloadWithDocId(found.getDocuments().get(0).getDocId(), dmsUrl);
				System.out.println("download docId " + download.getDocId() + ": " + status(download) + ", " + download.getFileName()
						+ ", " + download.getContent().length + " bytes");
			}
		}
	}

	private static String status(ServiceResponse response) {
		// Gives e.g. "success true"; when an error is present, its message is appended after a
		// comma.
		return "success " + response.isSuccess() + (response.getErrorResponseDto() == null ? "" : ", " + response.getErrorResponseDto().getMessage());
	}
}
