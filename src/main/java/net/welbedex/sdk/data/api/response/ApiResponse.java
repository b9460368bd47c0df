package net.welbedex.sdk.data.api.response;

/**
 * Reply to an order query: state 2 is paid, 0 and 1 are not.
 */
public class ApiResponse extends BaseResponse {

    private Order data;

    public int getState() {
        return data.state;
    }

    private static class Order {
        private int state;
    }
}
