/*
 * Supplies the marker value true for TemplatesViewModel's key as a Factory<Boolean>, delegating to
 * KeyModule.provide.
 */
package com.example.debtinex.ui.viewmodel;

import dagger.internal.Factory;

public final class TemplatesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TemplatesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TemplatesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single shared factory until create is first called, and
   * JVM class initialization runs that creation exactly once.
   */
  private static final class InstanceHolder {
    private static final TemplatesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TemplatesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
