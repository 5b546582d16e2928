package options;

import com.airbnb.lottie.network.LottieNetworkFetcher;

/** How Lottie fetches animations from the network. */
public interface LoaderOptions extends LottieNetworkFetcher {
}
