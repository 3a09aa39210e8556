// Stand-in for the ShareSDK vendor SDK, written for this project.
package cn.sharesdk.framework;

/** The credentials a platform holds after authorize(); all empty before it and after removeAccount. */
public class PlatformDb {
  private String token;
  private String userId;
  private long expiresIn;

  PlatformDb() {
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }

  /** Lifetime of the token in seconds, 0 when there is none. */
  public long getExpiresIn() {
    return expiresIn;
  }

  void save(String token, String userId, long expiresIn) {
    this.token = token;
    this.userId = userId;
    this.expiresIn = expiresIn;
  }

  void clear() {
    save(null, null, 0);
  }
}
