/*
 * Holds one region's id, name and three status strings, and orders regions by name so that a list
 * of them sorts alphabetically.
 */
package mitano.serverstatusforsteam;

public class SteamRegions implements Comparable<SteamRegions> {
    int id;
    String region_name, api_http, community_http, group_http;

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getApi_http() {
        return api_http;
    }

    public void setApi_http(String api_http) {
        this.api_http = api_http;
    }

    public String getCommunity_http() {
        return community_http;
    }

    public void setCommunity_http(String community_http) {
        this.community_http = community_http;
    }

    public String getGroup_http() {
        return group_http;
    }

    public void setGroup_http(String group_http) {
        this.group_http = group_http;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Uses String.compareTo, so the ordering is case-sensitive and both region names must be
     * non-null.
     */
    @Override
    public int compareTo(SteamRegions steamRegions) {
        return getRegion_name().compareTo(steamRegions.getRegion_name());
    }
}
