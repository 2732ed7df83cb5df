// Stand-in for the platform's JsonUtil, handing on to fastjson.
package kd.sdk.kingscript.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	public static String toJSONString(Object value) {
		return JSON.toJSONString(value);
	}
}
