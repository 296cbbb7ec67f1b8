package kr.co.callalin.android.sns.nxnet;

/**
 * What the NXNet login page needs: the game's product id there, and the address it redirects to with the ticket.
 */
public class NPNXNetInfo {
    private final String productId;
    private final String redirectUri;

    public NPNXNetInfo(String productId, String redirectUri) {
        this.productId = productId;
        this.redirectUri = redirectUri;
    }

    public String getProductId() {
        return productId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
