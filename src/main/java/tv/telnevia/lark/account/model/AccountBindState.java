package tv.telnevia.lark.account.model;

/**
 * Bind state of the user's accounts, held by AccountDataHelp. No field of it is read yet.
 */
public class AccountBindState {
}
