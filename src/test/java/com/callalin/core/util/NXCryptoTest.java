package com.callalin.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NXCryptoTest {

    private final byte[] body = "{\"memType\":9999}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void everyTypeRoundTrips() {
        for (NXToyCryptoType type : NXToyCryptoType.values()) {
            byte[] encoded = new NXCrypto().encrypt(body, type, 1000001L);
            if (type != NXToyCryptoType.NONE) {
                assertFalse(type.name(), Arrays.equals(body, encoded));
            }
            assertArrayEquals(type.name(), body, new NXCrypto().decrypt(encoded, type, 1000001L));
        }
    }

    @Test
    public void npsnBodyDoesNotDecodeWithAnotherKey() {
        byte[] encoded = new NXCrypto().encrypt(body, NXToyCryptoType.NPSN, 1000001L);
        try {
            new NXCrypto().decrypt(encoded, NXToyCryptoType.NPSN, 1000002L);
            fail("decoded with another npsn");
        } catch (IllegalStateException expected) {
        }
        try {
            new NXCrypto().decrypt(encoded, NXToyCryptoType.COMMON, 1000001L);
            fail("decoded with the common key");
        } catch (IllegalStateException expected) {
        }
    }
}
