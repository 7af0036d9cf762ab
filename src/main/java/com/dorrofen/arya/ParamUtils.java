/*
 * Turns a command's request parameters into name/value callbacks by converting the command to a
 * Map through Jackson, so the names and included fields are exactly what its Jackson annotations
 * produce.
 */
package com.dorrofen.arya;

import com.dorrofen.arya.command.HttpCommand;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Map;

/**
 * 取出命令的请求参数（GET 查询串、GET 签名、上传的文本部分都用它）。
 * 参数名与 POST 时的 JSON 键相同（按命令的 Jackson 注解），值为 null 的参数跳过；
 * HttpCommand 自身的地址、请求头、返回类型、缓存设置和上传文件都不算参数。
 */
public class ParamUtils {

    /** 每个参数回调一次 */
    public interface Iterator {
        void onParam(String k, Object v);
    }

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * 依次回调命令的每个非 null 参数，返回参数个数。
     */
    public static int iterate(HttpCommand cmd, Iterator iterator) {
        if (cmd == null) {
            return 0;
        }
        // Jackson converts through its serializer, so @JsonIgnore members drop out and primitive
        // fields such as int page always appear, 0 included. A nested object like DeviceInfo
        // arrives as a Map value, not as a string.
        @SuppressWarnings("unchecked")
        Map<String, Object> params = MAPPER.convertValue(cmd, Map.class);
        int count = 0;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are skipped and not counted. For example, a JobListCommand with only
                // page=1 and page_size=20 set calls back twice and returns 2.
                if (entry.getValue() == null) {
                    continue;
                }
                iterator.onParam(entry.getKey(), entry.getValue());
                count++;
            }
        }
        return count;
    }
}
