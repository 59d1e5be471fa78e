// Stand-in for the game's own server code, which is not here: the Cloud Code function sendScore
// saves one Score row with what the app sends, and nothing more.
Parse.Cloud.define('sendScore', async (request) => {
	const params = request.params;
	const score = new Parse.Object('Score');
	await score.save({
		mode: params.mode,
		score: params.score,
		playerName: params.playerName,
		installationId: params.instllationId,
	}, { useMasterKey: true });
	return score.id;
});
