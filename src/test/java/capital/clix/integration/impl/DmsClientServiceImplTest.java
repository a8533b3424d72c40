/*
 * Exercises the IDmsClientService bean against an in-memory DMS on a free loopback port, with the
 * doc types invoice and contract registered. The server, Spring context and client are started
 * once in static fields and shared by every test, so documents from earlier tests stay stored.
 * Tests keep apart by using distinct container names. Uploads go through a helper that derives the
 * external id and content from the container and file name, and later assertions rebuild those
 * values to compare.
 */
package capital.clix.integration.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import capital.clix.bean.DocumentProperty;
import capital.clix.bean.DownloadDocumentResponse;
import capital.clix.bean.SearchDocumentResponse;
import capital.clix.bean.UploadDocumentRequest;
import capital.clix.bean.UploadDocumentResponse;
import capital.clix.integration.IDmsClientService;
import capital.clix.stub.DmsWebServiceStub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

// each test has its own container on the one stand-in DMS
public class DmsClientServiceImplTest {

	private static DmsWebServiceStub dms;
	private static AnnotationConfigApplicationContext context;
	private static IDmsClientService dmsClientService;
	private static String dmsUrl;

	@BeforeClass
	public static void startDms() throws Exception {
		// Port 0 lets the OS pick a free port, which getPort reads back to build the URL.
		dms = new DmsWebServiceStub(0, List.of("invoice", "contract"));
		dmsUrl = "http://127.0.0.1:" + dms.getPort();
		context = new AnnotationConfigApplicationContext("capital.clix");
		// Looked up by bean name as well as type, so setup fails if no IDmsClientService is
		// registered as dmsClientService.
		dmsClientService = context.getBean("dmsClientService", IDmsClientService.class);
	}

	@AfterClass
	public static void stopDms() {
		context.close();
		dms.stop();
	}

	private static UploadDocumentResponse upload(String container, String docType, String fileName, String... tags) throws Exception {
		UploadDocumentRequest request = new UploadDocumentRequest();
		request.setContainer(container);
		request.setDocType(docType);
		request.setFileName(fileName);
		// The external id is container/file name, e.g. direct/b.pdf, which the direct-download and
		// property tests look up again.
		request.setExternDocId(container + "/" + fileName);
		request.setTags(List.of(tags));
		// For a.pdf the content is the UTF-8 bytes of "content of a.pdf", which the download tests
		// rebuild to compare.
		request.setContent(("content of " + fileName).getBytes(StandardCharsets.UTF_8));
		return dmsClientService.uploadDocument(request, dmsUrl);
	}

	private static List<String> fileNames(SearchDocumentResponse response) {
		// Success is asserted first, so a failed search fails here rather than when its documents
		// are read.
		assertTrue(response.isSuccess());
		return response.getDocuments().stream().map(DocumentProperty::getFileName).collect(Collectors.toList());
	}

	@Test
	public void uploadAnswersTheNewDocId() throws Exception {
		UploadDocumentResponse response = upload("upload", "invoice", "a.pdf");
		assertTrue(response.isSuccess());
		// The second upload must get a different id. The stub numbers documents by how many are
		// stored, so ids keep growing across the whole class.
		assertNotEquals(upload("upload", "invoice", "b.pdf").getDocId(), response.getDocId());
	}

	@Test
	public void downloadWithDocIdReturnsTheUploadedBytes() throws Exception {
		String docId = upload("download", "invoice", "a.pdf").getDocId();
		DownloadDocumentResponse download = dmsClientService.downloadWithDocId(docId, dmsUrl);
		assertTrue(download.isSuccess());
		assertEquals("a.pdf", download.getFileName());
		assertArrayEquals("content of a.pdf".getBytes(StandardCharsets.UTF_8), download.getContent());
	}

	@Test
	public void downloadWithExternalDocIdFindsThatDocument() throws Exception {
		upload("direct", "invoice", "a.pdf");
		String docId = upload("direct", "invoice", "b.pdf").getDocId();
		// a.pdf is stored first in the same container, so the lookup must really match the
		// external id rather than take the first document.
		DownloadDocumentResponse download = dmsClientService.downloadWithExternalDocId("direct/b.pdf", dmsUrl);
		assertEquals(docId, download.getDocId());
		assertArrayEquals("content of b.pdf".getBytes(StandardCharsets.UTF_8), download.getContent());
	}

	@Test
	public void searchContainerListsOnlyItsDocuments() throws Exception {
		upload("search", "invoice", "a.pdf");
		upload("search", "contract", "b.pdf");
		upload("elsewhere", "invoice", "c.pdf");
		// The expected order is upload order, which the stub keeps by storing properties in a
		// LinkedHashMap. c.pdf is in another container and must be left out.
		assertEquals(List.of("a.pdf", "b.pdf"), fileNames(dmsClientService.searchContainer("search", dmsUrl)));
	}

	@Test
	public void searchDocumentTypeInContainerListsOnlyThatType() throws Exception {
		upload("types", "invoice", "a.pdf");
		upload("types", "contract", "b.pdf");
		assertEquals(List.of("b.pdf"), fileNames(dmsClientService.searchDocumentTypeInContainer("types", "contract", dmsUrl)));
	}

	@Test
	public void searchTagInContainerListsOnlyTaggedDocuments() throws Exception {
		upload("tags", "invoice", "a.pdf", "paid", "2026");
		upload("tags", "invoice", "b.pdf", "open");
		// a.pdf carries two tags, and matching one of them is enough. b.pdf has only another tag,
		// so it is excluded.
		assertEquals(List.of("a.pdf"), fileNames(dmsClientService.searchTagInContainer("tags", "paid", dmsUrl)));
	}

	@Test
	public void getDocumentPropertyDescribesThatDocument() throws Exception {
		String docId = upload("property", "contract", "a.pdf", "signed").getDocId();
		SearchDocumentResponse response = dmsClientService.getDocumentProperty(docId, dmsUrl);
		assertEquals(List.of("a.pdf"), fileNames(response));
		DocumentProperty property = response.getDocuments().get(0);
		assertEquals(docId, property.getDocId());
		assertEquals("property/a.pdf", property.getExternDocId());
		// The external id and tags sent at upload come back unchanged in the property.
		assertEquals(List.of("signed"), property.getTags());
	}

	@Test
	public void getAllRegisteredDocTypeListsTheDmsDocTypes() throws Exception {
		// The order is the one given to the stub's constructor.
		assertEquals(List.of("invoice", "contract"), dmsClientService.getAllRegisteredDocType(dmsUrl));
	}

	@Test
	public void uploadOfUnregisteredDocTypeFailsWithTheDmsError() throws Exception {
		UploadDocumentResponse response = upload("rejected", "memo", "a.pdf");
		assertFalse(response.isSuccess());
		// The text is the stub's rejection message. The search after it confirms that the rejected
		// document was not stored.
		assertEquals("docType memo is not registered", response.getErrorResponseDto().getMessage());
		assertTrue(fileNames(dmsClientService.searchContainer("rejected", dmsUrl)).isEmpty());
	}

	@Test
	public void downloadOfUnknownDocIdFailsWithTheDmsError() throws Exception {
		// 999 is unknown because the stub numbers ids from 1 and this class uploads far fewer
		// documents.
		DownloadDocumentResponse response = dmsClientService.downloadWithDocId("999", dmsUrl);
		assertFalse(response.isSuccess());
		// The message ends with the query map as the stub prints it, holding only docId.
		assertEquals("no document found for {docId=999}", response.getErrorResponseDto().getMessage());
	}
}
