/*
 * Code and message that a failed call reports inside its response.
 */
package capital.clix.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ErrorResponseDto {

	private String code;
	private String message;
}
