/*
 * Stand-in for the DMS web service that DmsClientServiceImpl calls, which can't be had here:
 * serves the client's paths on 127.0.0.1 and keeps the uploaded documents in memory.
 */
package capital.clix.stub;

import capital.clix.bean.DocumentProperty;
import capital.clix.bean.DownloadDocumentResponse;
import capital.clix.bean.ErrorResponseDto;
import capital.clix.bean.SearchDocumentResponse;
import capital.clix.bean.UploadDocumentRequest;
import capital.clix.bean.UploadDocumentResponse;
import capital.clix.serilization.JsonMarshallingUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URLEncodedUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DmsWebServiceStub {

	private static final String UPLOAD_API_PATH = "/dms/v1/document/upload";

	private final List<String> registeredDocTypes;
	private final Map<String, DocumentProperty> properties = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final HttpServer server;

	// port 0 takes a free one; see getPort()
	public DmsWebServiceStub(int port, List<String> registeredDocTypes) throws IOException {
		this.registeredDocTypes = registeredDocTypes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/dms/v1/", this::handle);
		server.start();
	}

	// arguments: the port, then the registered doc types
	public static void main(String[] args) throws IOException {
		DmsWebServiceStub stub = new DmsWebServiceStub(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
		System.out.println("DMS stand-in on http://127.0.0.1:" + stub.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8).forEach(pair -> query.put(pair.getName(), pair.getValue()));
		int status = 200;
		Object answer;
		try {
			answer = answer(path, query, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (NoSuchElementException | IllegalArgumentException e) {
			status = e instanceof NoSuchElementException ? 404 : 400;
			ErrorResponseDto error = new ErrorResponseDto();
			error.setCode(String.valueOf(status));
			error.setMessage(e.getMessage());
			answer = error;
			if (path.equals(UPLOAD_API_PATH)) {
				// the client reads an upload's error body as an UploadDocumentResponse
				UploadDocumentResponse failed = new UploadDocumentResponse();
				failed.setErrorResponseDto(error);
				answer = failed;
			}
		}
		byte[] body = JsonMarshallingUtil.toString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(String path, Map<String, String> query, String body) throws IOException {
		switch (path) {
		case UPLOAD_API_PATH:
			UploadDocumentRequest request = JsonMarshallingUtil.fromString(body, UploadDocumentRequest.class);
			if (!registeredDocTypes.contains(request.getDocType())) {
				throw new IllegalArgumentException("docType " + request.getDocType() + " is not registered");
			}
			DocumentProperty property = JsonMarshallingUtil.fromString(body, DocumentProperty.class);
			property.setDocId(String.valueOf(properties.size() + 1));
			properties.put(property.getDocId(), property);
			contents.put(property.getDocId(), request.getContent());
			UploadDocumentResponse uploaded = new UploadDocumentResponse();
			uploaded.setSuccess(true);
			uploaded.setDocId(property.getDocId());
			return uploaded;
		case "/dms/v1/document/download":
		case "/dms/v1/document/download/direct":
			DocumentProperty document = find(query);
			DownloadDocumentResponse download = new DownloadDocumentResponse();
			download.setSuccess(true);
			download.setDocId(document.getDocId());
			download.setFileName(document.getFileName());
			download.setContent(contents.get(document.getDocId()));
			return download;
		case "/dms/v1/document/property":
			return found(List.of(find(query)));
		case "/dms/v1/container/documents/search":
		case "/dms/v1/doctype/document/search":
		case "/dms/v1/tag/documents/search":
			return found(properties.values().stream()
					.filter(p -> p.getContainer().equals(query.get("container")))
					.filter(p -> !query.containsKey("docType") || p.getDocType().equals(query.get("docType")))
					.filter(p -> !query.containsKey("tag") || p.getTags() != null && p.getTags().contains(query.get("tag")))
					.collect(Collectors.toList()));
		case "/dms/v1/registered/documents":
			return registeredDocTypes;
		default:
			throw new NoSuchElementException("no such path " + path);
		}
	}

	// by docId, or by the external doc id that a direct download names
	private DocumentProperty find(Map<String, String> query) {
		String docId = query.get("docId");
		String externDocId = query.get("externCodeId");
		return properties.values().stream()
				.filter(p -> docId != null ? docId.equals(p.getDocId()) : p.getExternDocId() != null && p.getExternDocId().equals(externDocId))
				.findFirst().orElseThrow(() -> new NoSuchElementException("no document found for " + query));
	}

	private static SearchDocumentResponse found(List<DocumentProperty> documents) {
		SearchDocumentResponse response = new SearchDocumentResponse();
		response.setSuccess(true);
		response.setDocuments(documents);
		return response;
	}
}
