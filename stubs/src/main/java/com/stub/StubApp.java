// Stand-in for the app packer's com.stub.StubApp, which a packed build ships: a plain stand-in that
// does nothing (it decodes nothing) when a class calls it.
package com.stub;

public class StubApp {

    public static void interface11(int id) {
    }
}
