package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bolt API's paths of the options jobs (the platform's servers can't be had here): a service's
 * information by the service id the request's npparams name, the country of the caller's address (from the table of
 * located addresses it is given, as a geo-IP database would be), and the caller's address as the server sees it.
 */
public class StandInOptions {

    /** The nxkATL of each service id; a service not set asks for the plain level 1. */
    public final Map<String, Integer> serviceATL = new ConcurrentHashMap<>();
    /** The policy API version of each service id; a service not set uses version 2. */
    public final Map<String, Integer> servicePolicyApiVer = new ConcurrentHashMap<>();
    /** The country code of each located address. */
    public final Map<String, String> countryByAddress = new ConcurrentHashMap<>();
    /** The last request these paths served. */
    public volatile StandInServer.Call lastCall;

    StandInOptions(StandInBolt bolt) {
        bolt.route("/sdk/getSvcInfo.nx", NXToyCryptoType.COMMON, false, call -> {
            lastCall = call.call;
            String serviceId = String.valueOf(call.params.get("svcID"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("nxkATL", serviceATL.getOrDefault(serviceId, 1));
            result.put("policyApiVer", servicePolicyApiVer.getOrDefault(serviceId, 2));
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/getLocatedCountry.nx", NXToyCryptoType.COMMON, false, call -> {
            lastCall = call.call;
            String country = countryByAddress.get(call.call.remoteAddress);
            if (country == null) {
                return StandInBolt.BoltAnswer.error(NXToyErrorCode.INVALID_ARGS, "no country located for " + call.call.remoteAddress);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("country", country);
            return StandInBolt.BoltAnswer.ok(result);
        });
        bolt.route("/sdk/getPublicIP.nx", NXToyCryptoType.COMMON, false, call -> {
            lastCall = call.call;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ip", call.call.remoteAddress);
            return StandInBolt.BoltAnswer.ok(result);
        });
    }
}
