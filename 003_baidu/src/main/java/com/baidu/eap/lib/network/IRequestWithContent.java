package com.baidu.eap.lib.network;

/**
 * A request that sends its own body; NetworkClient posts it unsigned and does not build a query
 * body for it.
 */
public interface IRequestWithContent<T extends ApiResponse> extends ApiRequest<T> {
    /**
     * 对于带content的请求，Content-Type 和 Content从这里解析获得。
     *
     * @return Content-Type
     */
    String getContentType();

    /**
     * 对于带content的请求，Content-Type 和 Content从这里解析获得。
     * 返回null时不写入请求体。
     *
     * @return Data to write to server.
     */
    String getContentString();
}
