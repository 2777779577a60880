/*
 * Declares an empty public class with no fields or methods.
 */
package com.wellato.sdkcommons.Network;

public class SDKCommonsErrorDomains {
}
