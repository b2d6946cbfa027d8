package stubserver;

/**
 * Thrown by a handler to refuse a call: either an HTTP error (401 for a bad token, 404, 403) or a
 * business error (HTTP 200 with a non-zero status).
 */
final class ApiError extends RuntimeException {

    final int http;
    final int status;

    private ApiError(int http, int status, String message) {
        super(message);
        this.http = http;
        this.status = status;
    }

    static ApiError unauthorized() {
        return new ApiError(401, 401, "access token invalid or expired");
    }

    static ApiError http(int code, String message) {
        return new ApiError(code, code, message);
    }

    static ApiError notFound(String what) {
        return new ApiError(404, 404, what + " not found");
    }

    static ApiError forbidden(String message) {
        return new ApiError(403, 403, message);
    }

    /** Business error: HTTP 200, status != 0. */
    static ApiError fail(int status, String message) {
        return new ApiError(200, status, message);
    }

    Res toRes() {
        return http == 200 ? Res.fail(status, getMessage()) : Res.httpError(http, getMessage());
    }
}
