/*
 * Lazily created, process-wide holder for the current AccountBindState, read and replaced through
 * a plain getter and setter.
 */
package tv.telnevia.lark.account.data;

import tv.telnevia.lark.account.model.AccountBindState;

public class AccountDataHelp {


    private AccountBindState state;
    private static AccountDataHelp instance;

    public static AccountDataHelp getInstance(){
        if (instance == null){
            synchronized (AccountDataHelp.class){
                if (instance == null){
                    instance = new AccountDataHelp();
                }
            }
        }
        return instance;
    }



    public AccountBindState getState() {
        return state;
    }

    public void setState(AccountBindState state) {
        this.state = state;
    }

    /**
     * Clears the static instance and this object's state. The next getInstance builds a fresh
     * holder, while references kept elsewhere see a null state.
     */
    public void release(){
        instance = null;
        state = null;
    }

}
