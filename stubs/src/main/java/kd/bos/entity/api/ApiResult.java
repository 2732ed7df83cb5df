// Stand-in for the platform's ApiResult.
package kd.bos.entity.api;

public class ApiResult {
	private boolean success;
	private String errorCode;
	private String message;
	private Object data;

	public static ApiResult success(Object data) {
		ApiResult result = new ApiResult();
		result.success = true;
		result.errorCode = "0";
		result.data = data;
		return result;
	}

	public static ApiResult fail(String message) {
		ApiResult result = new ApiResult();
		result.errorCode = "1";
		result.message = message;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
