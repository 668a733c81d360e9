/*
 * Declares a runtime-retained javax.inject scope annotation for marking scoped injection bindings.
 */
package com.telvodor.taxiexplorer.infrastructures.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
