/*
 * Contract for suspending gen8 content-option operations. It covers promotion checks and edits,
 * availability, price, rights and option lookups keyed by content, offer and option ids,
 * per-Universe option fetches for one or many contents, SVOD subscription refresh, and a clear.
 * Every call except clearGen8Options wraps its value in DataResult. The nested helper lets callers
 * omit the force flag: its static methods read a bit mask of omitted arguments, put false in their
 * place, and then call the interface method.
 */
package app.repository;

import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion;

import java.util.List;

import app.content.Universe;

import com.dalrera.android.services.common.api.data.DataResult;
import app.product.Gen8ContentOptions;
import app.product.ProductContentOptions;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Gen8OptionsApi {
    Object checkGen8Promotion(String contentId, String offerId, ContentOptionVodPromotion contentOptionVodPromotion, Continuation<? super DataResult<String>> continuation);

    Object clearGen8Options(Continuation<? super Unit> continuation);

    Object getGen8Availability(String contentId, String offerId, String optionId, Continuation<? super DataResult<Boolean>> continuation);

    Object getGen8ContentOptions(String contentId, Universe universe, boolean force, Continuation<? super DataResult<Gen8ContentOptions>> continuation);

    Object getGen8ContentsOptions(List<String> contentIds, Universe universe, boolean force, Continuation<? super DataResult<List<ProductContentOptions>>> continuation);

    Object getGen8Option(String contentId, String offerId, Continuation<? super DataResult<String>> continuation);

    Object getGen8Price(String contentId, String offerId, String optionId, Continuation<? super DataResult<String>> continuation);

    Object getGen8Promotion(String contentId, Continuation<? super DataResult<Integer>> continuation);

    Object getGen8Rights(String contentId, String offerId, String optionId, Continuation<? super DataResult<String>> continuation);

    Object removeGen8Promotion(String contentId, String offerId, ContentOptionVodPromotion contentOptionVodPromotion, Continuation<? super DataResult<String>> continuation);

    Object saveGen8Promotion(String contentId, String offerId, ContentOptionVodPromotion contentOptionVodPromotion, Continuation<? super DataResult<String>> continuation);

    Object updateGen8Promotion(String contentId, String offerId, ContentOptionVodPromotion contentOptionVodPromotion, Continuation<? super DataResult<String>> continuation);

    Object updateSvodSubscriptions(boolean force, Continuation<? super DataResult<Boolean>> continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class Gen8OptionsApiDefaults {
        /**
         * The bit tested matches force's position among the arguments after api: contentId,
         * universe, force, so bit value 4. A non-null marker throws UnsupportedOperationException
         * before any delegation.
         */
        public static Object getGen8ContentOptionsDefault(Gen8OptionsApi api, String contentId, Universe universe, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGen8ContentOptions");
            }
            // Example: mask 4 with force true still delegates with false; mask 0 keeps true. Bits
            // 1 and 2 change nothing here, because contentId and universe have no substitute.
            if (((mask & 4) != 0)) {
                force = false;
            }
            Object result = api.getGen8ContentOptions(contentId, universe, force, continuation);
            return result;
        }

        /**
         * Same layout as the single-content helper: force is the third argument after api, so its
         * bit is again 4.
         */
        public static Object getGen8ContentsOptionsDefault(Gen8OptionsApi api, List contentIds, Universe universe, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGen8ContentsOptions");
            }
            if (((mask & 4) != 0)) {
                force = false;
            }
            Object result = api.getGen8ContentsOptions(contentIds, universe, force, continuation);
            return result;
        }

        /**
         * Force is the first argument after api here, so bit value 1 marks it omitted.
         */
        public static Object updateSvodSubscriptionsDefault(Gen8OptionsApi api, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateSvodSubscriptions");
            }
            // Example: mask 1 delegates with false whatever was passed; mask 0 forwards the
            // caller's value unchanged.
            if (((mask & 1) != 0)) {
                force = false;
            }
            Object result = api.updateSvodSubscriptions(force, continuation);
            return result;
        }
    }
}
