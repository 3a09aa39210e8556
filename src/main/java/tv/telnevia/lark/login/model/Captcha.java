/*
 * Declares an empty model type that has no fields or methods.
 */
package tv.telnevia.lark.login.model;

public class Captcha {
}
