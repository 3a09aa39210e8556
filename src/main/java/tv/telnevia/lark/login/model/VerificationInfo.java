package tv.telnevia.lark.login.model;

/**
 * The number entered on the phone page and the captcha ticket, handed to the verification page.
 */
public class VerificationInfo {
    private String phoneNum;
    private String ticket;
    private String countryCode;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
