/*
 * Wraps KeyModule.provide as a Factory<Boolean> for TransactionDetailViewModel's marker entry; get
 * boxes the true result.
 */
package com.example.debtinex.ui.viewmodel;

import dagger.internal.Factory;

public final class TransactionDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance because the factory has no state; the holder class is initialized
   * lazily on the first call.
   */
  public static TransactionDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TransactionDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TransactionDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TransactionDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
