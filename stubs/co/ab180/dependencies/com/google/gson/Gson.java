// Stand-in for the Airbridge SDK's shaded Gson: hands on to the real Gson.
package co.ab180.dependencies.com.google.gson;

public final class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
