/*
 * An activity with no members of its own, only SSActivity's behaviour.
 */
package net.norterel.restotablet.tasks;

import net.norterel.restotablet.parent.SSActivity;

public class GruposOpcionaisActivity extends SSActivity {
}
