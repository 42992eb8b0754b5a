// Stand-in for the Adjust SDK's AdjustAttribution: plain public fields, and a JSON text of them
// from toString().
package com.adjust.sdk;

import org.json.JSONObject;

/**
 * Holds attribution fields as public values; toString writes them as JSON text, with costAmount
 * last and unquoted.
 */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;

    @Override
    public String toString() {
        String[] names = {"trackerToken", "trackerName", "network", "campaign", "adgroup", "creative",
                "clickLabel", "adid", "costType", "costCurrency", "fbInstallReferrer"};
        String[] values = {trackerToken, trackerName, network, campaign, adgroup, creative,
                clickLabel, adid, costType, costCurrency, fbInstallReferrer};
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < names.length; i++) {
            sb.append(JSONObject.quote(names[i])).append(':')
                    .append(values[i] == null ? "null" : JSONObject.quote(values[i])).append(',');
        }
        return sb.append("\"costAmount\":").append(costAmount).append('}').toString();
    }
}
