/*
 * Lists the loader kinds, each paired with the integer id its loader is registered under.
 */
package pl.selronia.fuelmemories.app.loaders;

public enum Loaders {
  VEHICLES(0),
  CATEGORIES(1),
  PICTURE(2),
  EVENTS(3),
  CHARTS(4),
  ;

  private int loaderId;

  Loaders(int loaderId) {
    this.loaderId = loaderId;
  }

  public int getLoaderId() {
    return loaderId;
  }
}
