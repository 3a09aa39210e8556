// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a MessageContent type and says whether it is stored and counted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
  int ISPERSISTED = 1;
  int ISCOUNTED = 2;

  String value();

  int flag();
}
