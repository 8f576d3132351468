/*
 * Declares an empty public class with no members.
 */
package com.jaltalin.kdsg.googleWallet;

public class googleWalletInterface {
}
