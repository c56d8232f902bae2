package net.norterel.restotablet.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.support.SimpleCipher;

/**
 * The password LoginActivity sends to /auth2.asp is SimpleCipher.encrypt(password, ""), which the
 * server undoes with the same function. Passwords of 11 or more characters used to encrypt to ""
 * (the key was read one past its end).
 */
public class LongPasswordCipherTest {

    @Test
    public void longPasswordSurvivesTheRoundTrip() {
        String password = "senhadogerente";

        String sent = SimpleCipher.encrypt(password, "");

        assertEquals("atjvEvs{wV{jew", sent);
        assertEquals(password, SimpleCipher.encrypt(sent, ""));
    }
}
