package app.chat.ui;

/**
 * Mode 0 handles download completion, mode 1 save completion, and any other mode also restarts the
 * save polling job.
 */
public final class FlowContinuation extends n3.h implements u3.p_2 {

  public final int mode;
  public final BaiChatFragment host;

  public FlowContinuation(BaiChatFragment host, l3.c_2 $completion, int mode) {
    super($completion);
    this.mode = mode;
    this.host = host;
  }

  @Override
  public final l3.c_2 a(Object value, l3.c_2 $completion) {
    // The copy keeps this mode, so each branch of g runs on a fresh instance.
    switch (this.mode) {
      case 0: return new FlowContinuation(host, $completion, 0);
      case 1: return new FlowContinuation(host, $completion, 1);
    }

    // Every mode outside 0 and 1 falls through to 2.
    return new FlowContinuation(host, $completion, 2);
  }

  @Override
  public final Object c(Object p1, Object p2) {
    switch (this.mode) {
      // Each call builds a new instance and runs it once with h3.f_2.c.
      case 0: return ((FlowContinuation)a((d4.s_2) p1, (l3.c_2) p2)).g(h3.f_2.c);
      case 1: return ((FlowContinuation)a((d4.s_2) p1, (l3.c_2) p2)).g(h3.f_2.c);
    }

    return ((FlowContinuation)a((d4.s_2) p1, (l3.c_2) p2)).g(h3.f_2.c);
  }

  @Override
  public final Object g(Object result) {
    switch (this.mode) {
      case 0:
        s4.l_2.T(result);

        // Runs even when isAllowedHost is false, unlike the save branches.
        host.hideDownloadProgress();
        return h3.f_2.c;
      case 1:
        s4.l_2.T(result);

        if(host.isAllowedHost()) {
          host.hideSaveProgress();
        }

        return h3.f_2.c;
      default:
        s4.l_2.T(result);

        if(host.isAllowedHost()) {
          host.hideSaveProgress();

          // Cancel the previous job before starting a new one.
          if(host.saveJob != null) {
            d4.v_2.b(host.saveJob);
          }

          // The new job is stored before returning, so the next completion can cancel it.
          host.saveJob = d4.v_2.k(host.coroutineScope, new PollJob(host, null, 5));
        }

        return h3.f_2.c;
    }
  }
}
