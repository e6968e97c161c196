/*
 * Plain public fields with no logic; any field left unset stays null.
 */
package co.tortavo.wayo.models;

/**
 * The signed-in Kakao user as JavaScript receives it after login, in JSON.
 */
public class LoginExtra {
    public String kakaoId;
    public String email;
    public String phoneNumber;
    public String kakaoToken;
}
