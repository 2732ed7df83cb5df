// Stand-in for the platform's ServiceApiContext: the request being served; the host sets its data.
package kd.bos.openapi.service.context;

public class ServiceApiContext {
	private static Object requestData;

	public static void setRequestData(Object data) {
		requestData = data;
	}

	public static ServiceApiContext getRequest() {
		return new ServiceApiContext();
	}

	public Object getData() {
		return requestData;
	}
}
