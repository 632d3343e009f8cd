/*
 * Dagger Factory of Boolean over KeyModule.provide(), which returns true; being stateless, it is
 * shared through one INSTANCE that the holder class builds when create() first reaches it.
 */
package com.example.debtinex.ui.viewmodel;

import dagger.internal.Factory;

public final class PremiumViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PremiumViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PremiumViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PremiumViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PremiumViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
