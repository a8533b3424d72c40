/*
 * Converts objects to and from JSON through one shared Jackson mapper that skips unknown
 * properties. A body can therefore be read into a class that declares only some of its fields.
 */
package capital.clix.serilization;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonMarshallingUtil {

	// an error body is read into whichever response the caller expects
	private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	private JsonMarshallingUtil() {
	}

	public static String toString(Object value) throws IOException {
		return MAPPER.writeValueAsString(value);
	}

	/**
	 * Throws IOException on malformed JSON or a value of the wrong type. An unknown field is
	 * skipped rather than failing.
	 */
	public static <T> T fromString(String json, Class<T> valueClass) throws IOException {
		return MAPPER.readValue(json, valueClass);
	}
}
