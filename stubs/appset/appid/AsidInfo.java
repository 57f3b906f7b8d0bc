// Stand-in for Google Play services' AppSetIdInfo (see AsidClientFactory): the app set id.
package appid;

public class AsidInfo {
    private final String id;

    public AsidInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
