/*
 * Holds the text, image and links of one Kakao share card, readable only through getters.
 */
package co.tortavo.wayo.models;

/**
 * The live card JavaScript shares through Kakao, filled by Gson from its JSON.
 */
public class KakaoShareParams {
    /**
     * There are no setters; a key missing from the JSON leaves its field, and the matching getter,
     * null.
     */
    private String title;
    private String imageUrl;
    private String webUrl;
    private String mobileWebUrl;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    public String getDescription() {
        return description;
    }
}
