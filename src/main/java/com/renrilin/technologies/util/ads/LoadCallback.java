/*
 * Callback contract for a load that ends either with an array of URLs or with an error message.
 */
package com.renrilin.technologies.util.ads;

public interface LoadCallback
{
    void onSuccess(String[] urls);
    void onError(String message);
    
}
