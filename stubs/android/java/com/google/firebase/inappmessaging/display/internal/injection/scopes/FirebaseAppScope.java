// Stand-in for Firebase In-App Messaging Display (com.google.firebase.inappmessaging.display.internal.injection
// .scopes.FirebaseAppScope): the injection scope of one instance per FirebaseApp.
package com.google.firebase.inappmessaging.display.internal.injection.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface FirebaseAppScope {
}
