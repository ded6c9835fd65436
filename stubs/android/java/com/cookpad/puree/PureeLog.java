// Stand-in for Puree (com.cookpad.puree.PureeLog): marker for a log object that Puree serialises to JSON.
package com.cookpad.puree;

public interface PureeLog {
}
