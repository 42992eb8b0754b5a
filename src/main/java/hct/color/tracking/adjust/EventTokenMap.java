/*
 * Maps analytics event names to Adjust event tokens so that AnalyticsCenter.track can forward
 * matching ThinkingData events to Adjust. The table is filled once in a static block and is only
 * read afterwards.
 */
package hct.color.tracking.adjust;

import java.util.HashMap;

public class EventTokenMap
{
    /**
     * Keys are event names as passed to track, and values are the tokens passed to
     * AdjustTracker.trackEvent. Each key appears once, so a name maps to exactly one token.
     */
    private static HashMap<String, String> eventTokens = new HashMap<>();

    /**
     * Names are matched exactly, with no case folding or trimming.
     */
    static
    {
        eventTokens.put("action_first_open", "xdjs1b");
        eventTokens.put("ua_ch0ev3", "evvur5");
        eventTokens.put("ua_ch0ev10", "8avfmw");
        eventTokens.put("ua_cr2on3", "lnd8gq");
        eventTokens.put("ua_ch24on3", "m5k33f");
        eventTokens.put("ua_ch48on9", "2455pm");
        eventTokens.put("ua_arh0ev1", "ob7vkz");
        eventTokens.put("ua_th48on7200", "qrdoya");
        eventTokens.put("ad_impression", "nngo49");
        eventTokens.put("ua_th24on3600", "yrynee");
        eventTokens.put("ua_th24on5400", "mgd5ck");
        eventTokens.put("ua_th48on5400","jsxs92");
        eventTokens.put("ua_th48on9000","rc0efp");
        eventTokens.put("ua_ch24on5","h6fpgx");
        eventTokens.put("ua_ch24on6","654ogn");
        eventTokens.put("ua_ch48on7","57z3hg");
        eventTokens.put("ua_ch48on8","e621m9");
        eventTokens.put("ua_arh0ev10","544ohk");
        eventTokens.put("ua_ch24on4", "fve67t");
        eventTokens.put("ua_ch48on4","2zmqyr");
        eventTokens.put("ua_ch48on5","hb0nyj");
        eventTokens.put("ua_ch48on6","rwqyk8");
        eventTokens.put("ua_th24on2400","n8zkie");
        eventTokens.put("ua_th24on3000","e6t8ef");
        eventTokens.put("ua_th48on3000","nsd1ec");
        eventTokens.put("ua_th48on3600","qz841s");
        eventTokens.put("ua_th48on4200","hhrorx");
        eventTokens.put("ua_arh0ev50","nlbhdv");
    }

    public static String mapEventToken(String eventName)
    {
        // Unknown names, including null, return null, which track reads as no Adjust event.
        if (eventTokens.containsKey(eventName))
        {
            return eventTokens.get(eventName);
        }
        return null;
    }
}
