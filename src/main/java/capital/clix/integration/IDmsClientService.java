/*
 * Declares the client contract for a document management service: uploading a document,
 * downloading by internal or external id, searching a container by document type or tag, reading
 * document properties and listing registered document types. Every method takes the service's base
 * URL on each call instead of holding it, so one implementation can reach different service hosts.
 */
package capital.clix.integration;

import capital.clix.bean.DownloadDocumentResponse;
import capital.clix.bean.SearchDocumentResponse;
import capital.clix.bean.UploadDocumentRequest;
import capital.clix.bean.UploadDocumentResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public interface IDmsClientService {
    
    UploadDocumentResponse uploadDocument(UploadDocumentRequest uploadDocumentDto, String dmsWebServiceUrl) throws IOException;

    DownloadDocumentResponse downloadWithDocId(String dmsDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    DownloadDocumentResponse downloadWithExternalDocId(String externDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    SearchDocumentResponse searchContainer(String container, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    SearchDocumentResponse searchDocumentTypeInContainer(String container, String docType, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    SearchDocumentResponse searchTagInContainer(String container, String tag, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    SearchDocumentResponse getDocumentProperty(String dmsDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException;

    /**
     * Returns the type names as a plain string list, unlike the other lookups, which return a
     * response bean.
     */
    List<String> getAllRegisteredDocType(String dmsWebServiceUrl) throws URISyntaxException, IOException;
}
