package tv.telnevia.lark.api.model;

/**
 * The user's level object ("user_level" in the user JSON). No field of it is read yet.
 */
public class UserLevel {
}
