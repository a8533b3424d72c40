/*
 * Success flag and error details shared by download, search and upload responses.
 */
package capital.clix.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ServiceResponse {

	private boolean success;
	private ErrorResponseDto errorResponseDto;
}
