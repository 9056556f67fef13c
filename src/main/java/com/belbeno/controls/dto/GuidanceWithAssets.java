package com.belbeno.controls.dto;

import com.belbeno.threat.model.Asset;

import java.util.List;

//  Decode JSON into an in-memory object
/** Access the data for a piece of guidance
 */
public class GuidanceWithAssets extends Guidance {
  
  /**
   * Stored and returned as passed, without a copy; final, so subclasses cannot override it.
   */
  public final List<? extends Asset> getAssets() {
    return assets;
  }

  public final void setAssets(final List<? extends Asset> assets) {
    this.assets = assets;
  }

  private List<? extends Asset> assets;
}
