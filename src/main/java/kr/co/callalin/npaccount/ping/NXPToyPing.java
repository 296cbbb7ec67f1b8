/*
 * Runs a background network probe against a per-country host list and uploads each host's result
 * as a log event. A static block loads two native libraries and records success in onLoaded, which
 * reportNetworkCondition checks first. That method picks the hosts for the country and hands them
 * to NXPingWorker on a new thread, which initialises NXPingBridge once, then for each host asks
 * for a report, reads the JSON result, trims it and sends it through NXLog.
 */
package kr.co.callalin.npaccount.ping;

import android.content.Context;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.network.ping.NXPingBridge;

import kr.co.callalin.npaccount.stats.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPToyPing {

    /**
     * Set only by the static block, and only after both libraries load; if the second load fails
     * it stays false and every report call returns at once.
     */
    private static boolean onLoaded = false;

    public NXPToyPing() {
    }

    /**
     * Returns a new array per call: five hosts for the first group of countries, four for the
     * second, and null for any other country.
     */
    private static String[] getIPsForCountry(NXLocale.COUNTRY country) {
        switch(country) {
            case Indonesia:
            case Thailand:
            case VietNam:
            case Taiwan:
            case HongKong:
            case India:
            case Japan:
            case Korea:
            case China:
            case Malaysia:
            case Philippines:
            case BruneiDarussalam:
            case Cambodia:
            case Macao:
            case Australia:
                return new String[]{"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5"};
            case Russia:
            case Germany:
            case UnitedKingdomofGreatBritainandNorthernIreland:
            case Norway:
            case Sweden:
            case Finland:
            case UnitedStatesofAmerica:
            case Canada:
            case France:
            case Ireland:
            case Italy:
            case Ukraine:
            case Romania:
            case Greece:
            case Spain:
            case Portugal:
            case Turkey:
            case Netherlands:
            case Iran:
            case SouthAfrica:
            case SaudiArabia:
            case UnitedArabEmirates:
            case Venezuela:
            case Hungary:
            case Belgium:
            case NewZealand:
            case Poland:
            case Bolivia:
            case Egypt:
            case Argentina:
            case Brazil:
            case Colombia:
            case Chile:
            case DominicanRepublic:
            case Peru:
                return new String[]{"203.0.113.6", "203.0.113.7", "203.0.113.8", "203.0.113.9"};
            default:
                return null;
        }
    }

    public static void reportNetworkCondition(Context context, float sampleRate,NXLocale.COUNTRY country, String userId) {
    // Returns before touching NXPingBridge when the native libraries failed to load.
    if (!onLoaded) {
            return;
        }
        String packageName = context.getApplicationInfo().packageName;
        String[] ipsForCountry = getIPsForCountry(country);
        // A country outside both groups ends here, and no thread is started.
        if (ipsForCountry == null) {
            ToyLog.dd("skip network test. ipsForCountry is null");
            return;
        }
        ToyLog.dd("NXPToyPing  packageName " + packageName + " sampleRate " + sampleRate + " country " + country.getCountryCode()+" identifier "+userId);
        NXPingWorker.work(packageName, sampleRate, ipsForCountry, userId);

    }

    private static class NXPingWorker implements Runnable {

        private final String packageName;

        private final float sampleRate;

        private final String[] ips;

        private final String identifier;

        private NXPingWorker(String packageName, float sampleRate, String[] ips, String identifier) {
            this.packageName = packageName;
            this.sampleRate = sampleRate;
            this.ips = ips;
            this.identifier = identifier;
        }

        static void work(String packageName, float sampleRate, String[] ips, String identifier) {
            // One new thread per call; the caller returns at once and results only reach the log.
            Thread thread = new Thread(new NXPingWorker(packageName, sampleRate, ips, identifier));

            thread.start();
        }


        @Override
        public void run() {
            // init runs once per worker, before the first report, with the package name and the
            // caller's user id.
            NXPingBridge.init(packageName, identifier);
            for (String icmpHost : ips) {
                // report is called while building the log message, so the probe happens whatever
                // the logger does with the text; getResult is then read right after each report.
                ToyLog.dd("NXPToyPing icmpHost :"+icmpHost + " result :" + NXPingBridge.report(icmpHost, sampleRate));

                String pingResultString = NXPingBridge.getResult();
                ToyLog.dd("NXPToyPing ResultString : " + pingResultString);

                try {
                    // A result that is not valid JSON throws here; only this host's upload is
                    // skipped and the loop moves to the next host.
                    JSONObject sendableUploadResult = new JSONObject(pingResultString);
                    sendableUploadResult.remove("report_type");
                    sendableUploadResult.remove("log_type");
                    sendableUploadResult.remove("module_version");
                    sendableUploadResult.remove("model");
                    sendableUploadResult.remove("http_resource");
                    sendableUploadResult.remove("os");
                    sendableUploadResult.remove("project_id");
                    // The boolean becomes an int under the same key, e.g. true gives 1, false or a
                    // missing key gives 0.
                    int all_succeeded = sendableUploadResult.optBoolean("all_succeeded",false) ? 1:0;
                    sendableUploadResult.remove("all_succeeded");
                    sendableUploadResult.put("all_succeeded",all_succeeded);

                    pingResultString = sendableUploadResult.toString();

                    ToyLog.dd("NXPToyPing SendNXLog ResultString : " + pingResultString);
                    // One NXLog_PingReport event per host, so a country with five hosts produces
                    // up to five events.
                    NXLog.getInstance().sendNXLog("NXLog_PingReport",pingResultString);
                } catch(JSONException e) {
                    ToyLog.dd("NXPToyPing ResultString Json Parse error : " + e.toString());
                }

            }
        }
    }

    static {
        // Runs once when the class is first initialised, before any call to reportNetworkCondition
        // can run.
        try{
            System.loadLibrary("nxping");
            System.loadLibrary("nxping-wrapper");
            onLoaded = true;
        } catch (RuntimeException e){
            ToyLog.dd("NXPToyPing  "+e.toString());
        } catch(Exception e) {
            ToyLog.dd("NXPToyPing  "+e.toString());
        } catch(UnsatisfiedLinkError e) {
            ToyLog.dd("NXPToyPing  "+e.toString());
        }
    }

}
