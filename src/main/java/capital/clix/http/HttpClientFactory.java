package capital.clix.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.stereotype.Component;

@Component
public class HttpClientFactory {

	// one client for all calls; it pools its connections
	private final HttpClient httpClient = HttpClients.createDefault();

	/**
	 * Returns the same instance on every call, so all callers share its pool.
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}
}
