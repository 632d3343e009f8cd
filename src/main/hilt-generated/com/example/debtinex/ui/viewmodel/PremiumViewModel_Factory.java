/*
 * Creates PremiumViewModel objects for Dagger from providers of the entitlement repository,
 * session repository, entitlement syncer and DebtinexApi. Each get() resolves all four and passes
 * them to newInstance, the only place the constructor runs; create() and the public constructor
 * both just keep the providers.
 */
package com.example.debtinex.ui.viewmodel;

import com.example.debtinex.data.entitlement.EntitlementRepository;
import com.example.debtinex.data.entitlement.EntitlementSyncer;
import com.example.debtinex.data.remote.DebtinexApi;
import com.example.debtinex.data.session.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PremiumViewModel_Factory implements Factory<PremiumViewModel> {
  /**
   * Field names follow the constructor's parameters (entitlements, session, syncer, api) rather
   * than the type names.
   */
  private final Provider<EntitlementRepository> entitlementsProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<EntitlementSyncer> syncerProvider;

  private final Provider<DebtinexApi> apiProvider;

  public PremiumViewModel_Factory(Provider<EntitlementRepository> entitlementsProvider,
      Provider<SessionRepository> sessionProvider, Provider<EntitlementSyncer> syncerProvider,
      Provider<DebtinexApi> apiProvider) {
    this.entitlementsProvider = entitlementsProvider;
    this.sessionProvider = sessionProvider;
    this.syncerProvider = syncerProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PremiumViewModel get() {
    // Resolution happens per call, in constructor order; the four types all differ, so an argument
    // swap fails to compile.
    return newInstance(entitlementsProvider.get(), sessionProvider.get(), syncerProvider.get(), apiProvider.get());
  }

  public static PremiumViewModel_Factory create(
      Provider<EntitlementRepository> entitlementsProvider,
      Provider<SessionRepository> sessionProvider, Provider<EntitlementSyncer> syncerProvider,
      Provider<DebtinexApi> apiProvider) {
    return new PremiumViewModel_Factory(entitlementsProvider, sessionProvider, syncerProvider, apiProvider);
  }

  public static PremiumViewModel newInstance(EntitlementRepository entitlements,
      SessionRepository session, EntitlementSyncer syncer, DebtinexApi api) {
    return new PremiumViewModel(entitlements, session, syncer, api);
  }
}
