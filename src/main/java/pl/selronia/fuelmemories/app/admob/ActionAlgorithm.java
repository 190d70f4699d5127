/*
 * Yes-or-no decision whether an action should happen at this moment.
 */
package pl.selronia.fuelmemories.app.admob;

public interface ActionAlgorithm {

    boolean shouldActionBeTakenNow();
}
