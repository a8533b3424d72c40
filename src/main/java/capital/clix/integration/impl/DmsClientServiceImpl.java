/*
 * Implements the document-service client over Apache HttpClient, sending a JSON POST for uploads
 * and GET requests with query parameters for the other operations. Each public read method builds
 * a parameter map and hands it, together with the base URL plus an endpoint path, to httpCall.
 * httpCall builds the URI through getRequestUri and getRequestParams, executes the request, and
 * turns the body into the requested response bean. Status 200 and 202 count as success, and any
 * other status yields a bean marked unsuccessful that carries the parsed error body.
 */
package capital.clix.integration.impl;

import capital.clix.bean.DownloadDocumentResponse;
import capital.clix.bean.ErrorResponseDto;
import capital.clix.bean.SearchDocumentResponse;
import capital.clix.bean.ServiceResponse;
import capital.clix.bean.UploadDocumentRequest;
import capital.clix.bean.UploadDocumentResponse;
import capital.clix.http.HttpClientFactory;
import capital.clix.integration.IDmsClientService;
import capital.clix.serilization.JsonMarshallingUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dmsClientService")
public class DmsClientServiceImpl implements IDmsClientService {

	/**
	 * Supplies the executing client; every request calls getHttpClient() again rather than keeping
	 * its result in a field.
	 */
	private final HttpClientFactory httpClient;

	// query parameter names
	private static final String CONTAINER = "container";
	/**
	 * The same docId parameter name serves both the internal-id download and the property lookup.
	 */
	private static final String DOC_ID = "docId";
	private static final String EXTERN_DOC_ID = "externCodeId";
	private static final String DOC_TYPE = "docType";
	private static final String TAG = "tag";
	
	// API path constants
	private static final String UPLOAD_API_PATH = "/dms/v1/document/upload";
	private static final String SEARCH_CONTAINER_API_PATH = "/dms/v1/container/documents/search";
	private static final String GET_DOCUMENT_PROPERTY_API_PATH = "/dms/v1/document/property";
	private static final String DOWNLOAD_DOCUMENT_API_PATH = "/dms/v1/document/download";
	/**
	 * Download by external id goes to this separate path, not to DOWNLOAD_DOCUMENT_API_PATH with a
	 * different parameter.
	 */
	private static final String DOWNLOAD_DOCUMENT_DIRECT_API_PATH = "/dms/v1/document/download/direct";
	private static final String SEARCH_DOCUMENT_TYPE_API_PATH = "/dms/v1/doctype/document/search";
	private static final String SEARCH_TAG_API_PATH = "/dms/v1/tag/documents/search";
	private static final String GET_REGISTERED_DOC_TYPE_API_PATH = "/dms/v1/registered/documents";

	// logging declaration
	private static final Logger LOG = LogManager.getLogger(DmsClientServiceImpl.class);

	/**
	 * Constructor injection lets the factory field stay final.
	 */
	@Autowired
	public DmsClientServiceImpl(HttpClientFactory httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public UploadDocumentResponse uploadDocument(UploadDocumentRequest uploadDocumentDto, String dmsWebServiceUrl) throws IOException {

		// The base URL and path are joined by plain concatenation, so a base ending in a slash
		// gives a double slash before dms.
		HttpPost postRequest = new HttpPost(dmsWebServiceUrl + UPLOAD_API_PATH);
		Header [] headers = {new BasicHeader("Content-Type", "application/json")};
		postRequest.setHeaders(headers);
		
		// The request DTO is serialised to JSON and sent as a UTF-8 body; the Content-Type header
		// set above names no charset.
		postRequest.setEntity(new StringEntity(JsonMarshallingUtil.toString(uploadDocumentDto), StandardCharsets.UTF_8));
		HttpResponse httpResponse = httpClient.getHttpClient().execute(postRequest);
		Integer responseStatus = httpResponse.getStatusLine().getStatusCode();

		// Only 200 and 202 parse as a normal response; every other code, whether listed or not,
		// falls through to the default branch.
		switch (responseStatus) {

		case HttpStatus.SC_OK:
		case HttpStatus.SC_ACCEPTED:
			String responseContent = EntityUtils.toString(httpResponse.getEntity());
			return JsonMarshallingUtil.fromString(responseContent, UploadDocumentResponse.class);

		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_FORBIDDEN:
		case HttpStatus.SC_PAYMENT_REQUIRED:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_NOT_ACCEPTABLE:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
		case HttpStatus.SC_BAD_GATEWAY:
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
		default:
			LOG.error("failed to upload document to DMS");
			// Unlike httpCall, the error body here is parsed as an UploadDocumentResponse itself
			// and no success flag is set, so callers must read whatever fields that error JSON
			// fills.
			responseContent = EntityUtils.toString(httpResponse.getEntity());
			
			if (responseContent != null) {
				return JsonMarshallingUtil.fromString(responseContent, UploadDocumentResponse.class);
			} else {
				
				LOG.error("failed to upload document to DMS");
				// When the body reads as null, an empty response object is returned in place of a
				// parsed one.
				return new UploadDocumentResponse();
			}
		}
	}

	@Override
	public DownloadDocumentResponse downloadWithDocId(String dmsDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		// Each read method builds a fresh map of query parameters, and httpCall turns its entries
		// into the query string.
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(DOC_ID, dmsDocId);

		return httpCall(dmsWebServiceUrl + DOWNLOAD_DOCUMENT_API_PATH, paramMap, DownloadDocumentResponse.class);
	}

	@Override
	public DownloadDocumentResponse downloadWithExternalDocId(String externDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(EXTERN_DOC_ID, externDocId);
		return httpCall(dmsWebServiceUrl + DOWNLOAD_DOCUMENT_DIRECT_API_PATH, paramMap, DownloadDocumentResponse.class);
	}

	@Override
	public SearchDocumentResponse searchContainer(String container, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(CONTAINER, container);
		return httpCall(dmsWebServiceUrl + SEARCH_CONTAINER_API_PATH, paramMap, SearchDocumentResponse.class);
	}

	@Override
	public SearchDocumentResponse searchDocumentTypeInContainer(String container, String docType, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(CONTAINER, container);
		// Both container and docType go into the same request, so the search is scoped to one
		// container.
		paramMap.put(DOC_TYPE, docType);

		return httpCall(dmsWebServiceUrl + SEARCH_DOCUMENT_TYPE_API_PATH, paramMap, SearchDocumentResponse.class);
	}

	@Override
	public SearchDocumentResponse searchTagInContainer(String container, String tag, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(CONTAINER, container);
		paramMap.put(TAG, tag);

		return httpCall(dmsWebServiceUrl + SEARCH_TAG_API_PATH, paramMap, SearchDocumentResponse.class);
	}

	@Override
	public SearchDocumentResponse getDocumentProperty(String dmsDocId, String dmsWebServiceUrl) throws URISyntaxException, IOException {

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put(DOC_ID, dmsDocId);

		// The property lookup reuses SearchDocumentResponse as its result type, so it shares the
		// search methods' success and error handling.
		return httpCall(dmsWebServiceUrl + GET_DOCUMENT_PROPERTY_API_PATH, paramMap, SearchDocumentResponse.class);
	}

	@Override
	public List<String> getAllRegisteredDocType(String dmsWebServiceUrl) throws IOException {

		// This call does not go through httpCall: it sends no query string, parses the body as a
		// String array whatever the status code is, and Arrays.asList returns a fixed-size list.
		HttpGet getRequest = new HttpGet(dmsWebServiceUrl + GET_REGISTERED_DOC_TYPE_API_PATH);

		HttpResponse httpResponse = httpClient.getHttpClient().execute(getRequest);

		String responseContent = EntityUtils.toString(httpResponse.getEntity());
		return Arrays.asList(JsonMarshallingUtil.fromString(responseContent, String[].class));
	}

	/**
	 * Generic GET helper. T must extend ServiceResponse so that the error branch can call
	 * setSuccess and setErrorResponseDto, and it needs a no-argument constructor for
	 * BeanUtils.instantiateClass.
	 */
	private <T extends ServiceResponse> T httpCall(String dmsWebServiceUrl, Map<String, String> paramMap, Class<T> parseToClass) throws IOException, URISyntaxException {

		HttpGet getRequest = new HttpGet(getRequestUri(dmsWebServiceUrl, paramMap));

		HttpResponse httpResponse = httpClient.getHttpClient().execute(getRequest);

		int responseStatus = httpResponse.getStatusLine().getStatusCode();

		switch (responseStatus) {

		case HttpStatus.SC_OK:
		case HttpStatus.SC_ACCEPTED:

			String responseContent = EntityUtils.toString(httpResponse.getEntity());
			// On success the whole body is mapped onto the caller's response class, such as
			// DownloadDocumentResponse or SearchDocumentResponse.
			return JsonMarshallingUtil.fromString(responseContent, parseToClass);

		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_FORBIDDEN:
		case HttpStatus.SC_PAYMENT_REQUIRED:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_NOT_ACCEPTABLE:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
		case HttpStatus.SC_BAD_GATEWAY:
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
		default:
			LOG.error("failed to fetch document from DMS");
			responseContent = EntityUtils.toString(httpResponse.getEntity());
			// then we can return with non success message for handling exception on client
			// side
			T response = BeanUtils.instantiateClass(parseToClass);
			response.setSuccess(false);

			if (responseContent != null) {

				// The error body is read as an ErrorResponseDto rather than as T, so T's own
				// fields stay at their constructor defaults.
				response.setErrorResponseDto(JsonMarshallingUtil.fromString(responseContent, ErrorResponseDto.class));
				return response;
			} else {
				return response;
			}
		}
	}

	private URI getRequestUri(String dmsWebServiceUrl, Map<String, String> requestMap) throws URISyntaxException {
		URIBuilder uriBuilder = new URIBuilder(dmsWebServiceUrl);
		// URIBuilder percent-encodes each name and value, so a value containing a space or an
		// ampersand does not break the query string.
		uriBuilder.addParameters(getRequestParams(requestMap));
		return uriBuilder.build();
	}

	private List<NameValuePair> getRequestParams(Map<String, String> requestMap) {
		List<NameValuePair> paramList = new ArrayList<>();
		// Each map entry becomes one pair, and map keys are unique, so no parameter name repeats
		// in the query.
		requestMap.forEach((key, value) -> paramList.add(new BasicNameValuePair(key, value)));
		return paramList;
	}
}
