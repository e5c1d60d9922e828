package Bean;

import java.io.Serializable;

/**
 * Reply envelope of the current API: {statusCode, message, result}. Only statusCode 200 counts
 * as success; 403 means the session was signed out elsewhere. The *_Result classes add result.
 */
public class Base_Entity implements Serializable {

    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
