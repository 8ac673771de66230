// Stand-in for the myTarget SDK's IAdLoadingError (not served by Maven Central): a load error with a message.
package com.my.target.common.models;

public interface IAdLoadingError {
    String getMessage();
}
